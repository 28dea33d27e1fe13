/*
 * Holds one country's code, display name and pinyin, plus a copy of the name with hyphens and
 * whitespace removed.
 */
package com.pelnovel.traveller.bean.country;

public class CountryModel {
    public String name;
    public String compactName;
    public String pinyin;
    public String code;

    public CountryModel(String code, String name, String pinyin) {
        this.code = code;
        this.name = name;
        this.pinyin = pinyin;
        // With a null name, compactName stays null. Otherwise, for example, "New Zealand" becomes
        // "NewZealand".
        if (name!=null)
            this.compactName = name.replaceAll("\\-|\\s","");
    }

}

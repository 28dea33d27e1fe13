/*
 * Carries a country's pinyin, first letter and sort key, each set to an empty string rather than
 * null at construction.
 */
package com.pelnovel.traveller.bean.country;

public class CountrySortToken {

    public CountrySortToken(){
        pinyin = "";
        firstLetter = "";
        sortKey = "";
    }

    public String pinyin;     //拼音
    public String firstLetter;    //首字母
    public String sortKey;    //排序key
}

// Stand-in for the Qupai video SDK's UISettings: which parts the record page offers; all by default.
package com.duanqu.qupai.engine.session;

public class UISettings {

    public boolean hasEditor() {
        return true;
    }

    public boolean hasImporter() {
        return true;
    }

    public boolean hasGuide() {
        return true;
    }

    public boolean hasSkinBeautifer() {
        return true;
    }
}

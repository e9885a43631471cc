package com.renbera.json;

/**
 * One module detail as stored in JSON: its type and its values.
 */
public class ModuleDetail
{
    private String type;
    /**
     * values stays null until set, unlike the list inside ModuleDetailValues, which starts empty.
     */
    private ModuleDetailValues values;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ModuleDetailValues getValues() {
        return values;
    }

    public void setValues(ModuleDetailValues values) {
        this.values = values;
    }
}

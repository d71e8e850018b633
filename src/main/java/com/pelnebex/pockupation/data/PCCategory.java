/*
 * Parse object subclass for a job category; its only field is a name stored under the
 * category-name key, and toString returns that name.
 */
package com.pelnebex.pockupation.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("PCCategory")
//Get & Set methods
public class PCCategory extends ParseObject {

    public String getName() {
        return getString(PCParseKeys.CATEGORY_NAME);
    }

    public void setName(String value) {
        put(PCParseKeys.CATEGORY_NAME, value);
    }

    @Override
    public String toString() {
        return getName();
    }

}

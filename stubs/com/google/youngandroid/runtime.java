/* Stand-in for the App Inventor companion's YAIL runtime module, which the companion loads with
 * (require <com.google.youngandroid.runtime>); only the get-var that this project uses. */
package com.google.youngandroid;

import gnu.expr.SourceName;
import gnu.mapping.Procedure;
import gnu.mapping.Procedure1;

public class runtime {
    /** (get-var p$NAME): the value that the companion defined as p$NAME in the Scheme environment. */
    @SourceName(name = "get-var")
    public static final Procedure getVar = new Procedure1("get-var") {
        @Override
        public Object apply1(Object value) {
            return value;
        }
    };
}

/* Stand-in for App Inventor's @SimpleEvent annotation (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SimpleEvent {
    String description() default "";
}

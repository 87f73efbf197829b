/* Stand-in for App Inventor's @DesignerComponent annotation (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DesignerComponent {
    int version();
    String versionName() default "";
    String description() default "";
    com.google.appinventor.components.common.ComponentCategory category();
    String helpUrl() default "";
    boolean nonVisible() default false;
    String iconName() default "";
}

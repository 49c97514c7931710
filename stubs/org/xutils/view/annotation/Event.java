// Stand-in for xUtils 3 (not served by a registry here): a method called by the listener of the views of these ids.
package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    int[] value();

    /** The listener interface; its setter is "set" + its simple name. */
    Class<?> type() default View.OnClickListener.class;
}

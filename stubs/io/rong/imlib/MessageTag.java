// Stand-in for the IM SDK's message-type annotation (io.rong.imlib.MessageTag): the object name a
// content class is stored and sent under, and whether it is kept and counted as unread.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Not stored, not counted. */
    int NONE = 0;
    /** Stored. */
    int ISPERSISTED = 1;
    /** Stored and counted as unread. */
    int ISCOUNTED = 3;
    /** A status message: delivered, never stored. */
    int STATUS = 16;

    String value() default "";

    int flag() default ISCOUNTED;
}

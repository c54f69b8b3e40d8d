/*
 * Checks that a repeat-login flag set through RepeatLoginUtil stays on for a time window and then
 * turns off. It makes the time pass by moving a stored timestamp back instead of waiting.
 */
package com.rentedex.cmp.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class RepeatLoginUtilTest {

    /**
     * Moves the named static long field of RepeatLoginUtil back by ms using reflection. The
     * receiver is null because the field is static. The stored time then looks ms older, with no
     * real delay.
     */
    private static void age(String field, long ms) throws Exception {
        Field f = RepeatLoginUtil.class.getDeclaredField(field);
        f.setAccessible(true);
        f.setLong(null, f.getLong(null) - ms);
    }

    @Test
    public void repeatWindowLastsNinetySeconds() throws Exception {
        RepeatLoginUtil.setIsRepeatLogin(true);
        assertTrue(RepeatLoginUtil.isIsRepeatLogin());
        // After 89 s the flag still reads true, and after 91 s in total it reads false. So the
        // window closes between those two ages.
        age("repeatTime", 89_000);
        assertTrue(RepeatLoginUtil.isIsRepeatLogin());
        age("repeatTime", 2_000);
        assertFalse(RepeatLoginUtil.isIsRepeatLogin());
    }
}

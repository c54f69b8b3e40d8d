package com.rentedex.push.utiles;

import java.util.Map;

/**
 * The options of the pushed message that started the app, kept until the page reads them.
 */
public class NotifierIntentUtils {
    public static Map<String, Object> mapOptions;
}

package com.rentedex.rongyun.event;

/**
 * Posted on the IM event bus when an OA card's quick-process buttons were shown.
 */
public class CMPQuickProcessAppearEvent {
}

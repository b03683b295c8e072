/*
 * Empty class with no members, so its code does nothing at run time.
 */
package com.cyvalia.xiaofan;

public class DataBindingTriggerClass {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.torvonia.myline;

public class DataBindingTriggerClass {

}

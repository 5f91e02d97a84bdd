/*
 * Declares a public class that has no fields, methods or constructors of its own.
 */
package com.talrinor.launch.utils;

public class PermissionUtil {
}

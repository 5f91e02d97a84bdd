package com.talrinor.launch.utils;

/**
 * Declares no members, so it offers only the implicit default constructor.
 */
public class PermissionUtil {
}

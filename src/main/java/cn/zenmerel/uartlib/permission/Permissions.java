/*
 * Defines the library's permission name as a single string constant.
 */
package cn.zenmerel.uartlib.permission;

public class Permissions {
    public static final String PERMISSION = "cn.zenmerel.uartlib.permission";
}

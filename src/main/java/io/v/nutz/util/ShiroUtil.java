/*
 * Answers role checks and principal lookups against the current Shiro subject; the principal must
 * be a Map, such as the row UserRealm stores.
 */
package io.v.nutz.util;

import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

/**
 * 当前登录用户的角色与属性
 */
public class ShiroUtil {

    public static boolean hasRole(String role) {
        return SecurityUtils.getSubject().hasRole(role);
    }

    /** roles 为逗号分隔的角色, 有其一即为真 */
    public static boolean hasAnyRoles(String roles) {
        Subject subject = SecurityUtils.getSubject();
        // Each role is trimmed, so "member, admin" checks member and admin.
        for (String role : roles.split(",")) {
            if (subject.hasRole(role.trim())) {
                return true;
            }
        }
        return false;
    }

    /** 当前用户 sys_user 行中的一列 */
    public static Object getPrincipalProperty(String name) {
        Map<?, ?> user = (Map<?, ?>) SecurityUtils.getSubject().getPrincipal();
        // Returns null when no one is signed in or the column is missing.
        return user == null ? null : user.get(name);
    }
}

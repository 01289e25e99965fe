/*
 * A plain stand-in for the platform's sign-in: a Shiro realm over sys_user. The principal is the
 * user's row; roles come from sys_user_role and permissions from sys_role_permission.
 */
package io.v.nutz.util;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.entity.Record;
import org.nutz.mvc.Mvcs;

/**
 * 登录替身: sys_user 的用户名与 SHA-256 密码, 角色与权限
 */
public class UserRealm extends AuthorizingRealm {

    /**
     * The Dao is taken from the web app's default Ioc on every call, so the realm needs the Mvcs
     * context to be set up.
     */
    private Dao dao() {
        return Mvcs.ctx().getDefaultIoc().get(Dao.class);
    }

    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
        // Looks the user up by a loginname equal to the token's principal. A null result tells
        // Shiro there is no such account; otherwise the stored password is handed to the realm's
        // credentials matcher for comparison.
        Record user = dao().fetch("sys_user", Cnd.where("loginname", "=", token.getPrincipal()));
        // The whole row becomes the principal, and ShiroUtil and doGetAuthorizationInfo read its
        // columns.
        return user == null ? null : new SimpleAuthenticationInfo(user, user.getString("password"), getName());
    }

    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        Record user = (Record) principals.getPrimaryPrincipal();
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        // Each role row adds its code and every permission mapped to that code. The sets inside
        // SimpleAuthorizationInfo collapse duplicates, so roles that share a permission grant it
        // once. A user with no role rows gets empty info and passes no role or permission check.
        for (Record role : dao().query("sys_user_role", Cnd.where("userid", "=", user.getString("id")))) {
            info.addRole(role.getString("rolecode"));
            Cnd byRole = Cnd.where("rolecode", "=", role.getString("rolecode"));
            for (Record permission : dao().query("sys_role_permission", byRole)) {
                info.addStringPermission(permission.getString("permission"));
            }
        }
        return info;
    }
}

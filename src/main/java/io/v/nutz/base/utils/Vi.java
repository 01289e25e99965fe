/*
 * Reads the signed-in user's union: the unionid column of the principal row, and the managed
 * unions from sys_user_union as SQL list text.
 */
package io.v.nutz.base.utils;

import io.v.nutz.util.ShiroUtil;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * 当前用户的工会信息
 */
@IocBean
public class Vi {
    @Inject
    private Dao dao;

    public static String getUnionId() {
        return (String) ShiroUtil.getPrincipalProperty("unionid");
    }

    /** 当前用户管理的工会, 作 IN (...) 的内容; 无则不匹配任何行 */
    public String getManageUnionStr() {
        // Starting with NULL keeps the list valid when the user manages none, so IN (NULL) matches
        // no row; unions a and b give NULL,'a','b'.
        StringBuilder unions = new StringBuilder("NULL");
        for (Record row : dao.query("sys_user_union",
                Cnd.where("userid", "=", ShiroUtil.getPrincipalProperty("id")))) {
            // The value is escaped because it is pasted into SQL text.
            unions.append(",'").append(Sqls.escapeSqlFieldValue(row.getString("unionid"))).append("'");
        }
        return unions.toString();
    }
}

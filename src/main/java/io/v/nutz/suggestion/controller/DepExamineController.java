/*
 * Serves the department review stage. pageData lists suggestions in state DEPARTMENTING, or past
 * it, and doSubmit marks one FINSH. searchUser looks up candidate users by name. Callers without
 * sysadmin only see suggestions whose applicant's unionid is in vi.getManageUnionStr(), and in
 * searchUser only users whose unionid equals Vi.getUnionId(). pageData otherwise follows the same
 * filter, search and ordering scheme as DelegateTwoAdopt.pageData.
 */
package io.v.nutz.suggestion.controller;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.suggestion.enums.suggestionState;
import io.v.nutz.suggestion.models.Suggestion;
import io.v.nutz.util.ShiroUtil;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 建议节点 部门审核
 */
@IocBean
@At("/platform/suggestions/depExamine")
@Ok("json:full")
public class DepExamineController {

    @Inject
    private Vi vi;
    @Inject
    private Dao dao;
    @Inject
    private BaseService baseService;

    @At("")
    @RequiresPermissions(value = { "suggestions.depExamine" })
    @Ok("beetl:/platform/suggestion/process/depExamine.html")
    public void index() {
    }

    @At
    @ViReturn
    @RequiresAuthentication
    public Object pageData(Integer pageNumber, Integer pageSize, Boolean isAdopt, PageForm page,
            String suggestionName) {
        Sql sql = Sqls.create("SELECT\n\tsu.*,\n\tau.username as createUserName,\n\tau.loginname as createUserLogin,\n\tau.unionname as createUserUnionName,\n\ttype.typeName as typeName\nFROM\n\t`suggestion` su\n\tLEFT JOIN `user` au ON au.id = su.applyUser\n\tLEFT JOIN proposal_type type ON type.id = su.suggestionType\n$condition\n");
        Cnd cnd = Cnd.NEW();
        cnd.and("su.levelTwoJdhUser", "is not", null);
        // isAdopt true selects rows whose state code is above DEPARTMENTING's, i.e. already
        // reviewed. False or null selects rows still waiting at that state.
        cnd.and("su.state", Boolean.TRUE.equals(isAdopt) ? ">" : "=", suggestionState.DEPARTMENTING.getCode());
        if (!ShiroUtil.hasRole("sysadmin")) {
            cnd.and("au.unionid", "in", vi.getManageUnionStr());
        }
        if (Strings.isNotBlank(suggestionName)) {
            cnd.and("su.suggestionName", "like", "%" + suggestionName + "%");
        }
        // Client-supplied search and order names go into the SQL as column names, hence the
        // isColumnName gate. A rejected name means no search and the default ordering.
        if (isColumnName(page.getSearchName()) && Strings.isNotBlank(page.getSearchKeyword())) {
            cnd.where().andLike(page.getSearchName(), page.getSearchKeyword());
        }
        if (isColumnName(page.getPageOrderName())) {
            cnd.orderBy(page.getPageOrderName(), page.getPageOrderBy());
        } else {
            cnd.desc("su.applyTime").asc("su.state").desc("su.proposalId");
        }
        sql.setCondition(cnd);
        return baseService.listPageMap(pageNumber, pageSize, sql);
    }

    @At
    @ViReturn
    @RequiresAuthentication
    @RequiresPermissions(value = { "suggestions.depExamine" })
    public Object doSubmit(Suggestion suggestion) {
        // Sets FINSH and writes only the non-null fields of the bound suggestion.
        suggestion.setState(suggestionState.FINSH.getCode());
        dao.updateIgnoreNull(suggestion);
        return null;
    }

    private static boolean isColumnName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
    }

    @At
    @ViReturn
    @RequiresAuthentication
    public Object searchUser(String key) {
        Sql sql = Sqls.create("SELECT\n\tu.id,\n\tu.loginname,\n\tu.username\nFROM\n\tjdh_db db\n\tLEFT JOIN `user` u ON u.id = db.dbid\n$condition\n");
        Cnd cnd = Cnd.NEW();
        // Restricts users to the jdh_db rows of the one jdh_jdhxx row with jdhkqzt = 1 and the
        // latest jdhkqsj. If no such row exists, the subquery yields NULL and no user matches.
        cnd.and(new Static(
                "db.jdhid = ( SELECT id FROM jdh_jdhxx WHERE jdhkqzt = 1 ORDER BY jdhkqsj DESC LIMIT 1 )"));
        if (!ShiroUtil.hasRole("sysadmin")) {
            cnd.and("u.unionid", "=", Vi.getUnionId());
        }
        // The key is matched against username or loginname inside one parenthesised group, so the
        // OR cannot widen the other conditions. A null key becomes the pattern "%%", which matches
        // any non-null name.
        cnd.and(Cnd.exps("u.username", "like", "%" + Strings.sBlank(key) + "%").or("u.loginname", "like",
                "%" + Strings.sBlank(key) + "%"));
        sql.setCondition(cnd);
        // Only the first page of 20 matches is returned.
        return baseService.listPageMap(1, 20, sql);
    }

}

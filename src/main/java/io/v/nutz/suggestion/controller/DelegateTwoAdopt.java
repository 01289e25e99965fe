/*
 * Serves the stage where a suggestion waits on its assigned levelTwoJdhUser. index renders the
 * page, pageData lists the suggestions for this stage, and doSubmit moves one onward. A suggestion
 * enters the stage with state DELEGATETWOING, which SuggestionApply.doSave sets. doSubmit advances
 * it to DEPARTMENTING, the state DepExamineController lists. Callers without the sysadmin role
 * only see and submit suggestions whose levelTwoJdhUser is their own principal id.
 */
package io.v.nutz.suggestion.controller;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.suggestion.enums.suggestionState;
import io.v.nutz.suggestion.models.Suggestion;
import io.v.nutz.util.ShiroUtil;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 代表二级机构-》代表二级机构采纳建议
 */
@IocBean
@At("/platform/suggestions/delegatetwoadopt")
@Ok("json:full")
public class DelegateTwoAdopt {
    @Inject
    private BaseService baseService;

    @At("")
    @RequiresPermissions(value = { "suggestions.delegatetwo" })
    @Ok("beetl:/platform/suggestion/process/delegatetwoadopt.html")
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
        // isAdopt true lists rows already past this stage, whose state code is greater than
        // DELEGATETWOING's; false or null lists rows still waiting at that code.
        cnd.and("su.state", Boolean.TRUE.equals(isAdopt) ? ">" : "=", suggestionState.DELEGATETWOING.getCode());
        if (!ShiroUtil.hasRole("sysadmin")) {
            cnd.and("su.levelTwoJdhUser", "=", ShiroUtil.getPrincipalProperty("id"));
        }
        if (Strings.isNotBlank(suggestionName)) {
            cnd.and("su.suggestionName", "like", "%" + suggestionName + "%");
        }
        // Search and sort names come from the client and go into the SQL as column names, so they
        // are used only when isColumnName accepts them. Otherwise the search is dropped and the
        // default order applies.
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
    @RequiresPermissions(value = { "suggestions.delegatetwo" })
    public Object doSubmit(Suggestion suggestion) {
        // Refuses the update unless the row with this id has levelTwoJdhUser equal to the caller,
        // or the caller is sysadmin. An unknown id also counts zero and is refused.
        if (!ShiroUtil.hasRole("sysadmin") && baseService.dao().count(Suggestion.class, Cnd.where("id", "=",
                suggestion.getId()).and("levelTwoJdhUser", "=", ShiroUtil.getPrincipalProperty("id"))) == 0) {
            throw new IllegalStateException("此建议未交给本人");
        }
        suggestion.setState(suggestionState.DEPARTMENTING.getCode());
        // updateIgnoreNull writes only non-null fields, so apart from the new state only what the
        // form actually sent is changed.
        baseService.dao().updateIgnoreNull(suggestion);
        return null;
    }

    /**
     * Accepts one identifier or table.column: "su.applyTime" passes, while "applyTime desc" fails
     * on the space. null gives false.
     */
    private static boolean isColumnName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
    }

}

/*
 * Lists finished suggestions, those in state FINSH, which both SuggestionApply.doSave and
 * DepExamineController.doSubmit set. index renders the page behind the suggestions.list
 * permission. pageData returns one page of matches joined with applicant and type names.
 */
package io.v.nutz.suggestion.controller;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.suggestion.enums.suggestionState;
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
 * 建议列表
 */
@IocBean
@At("/platform/suggestions/list")
@Ok("json:full")
public class SuggestionList {

    @Inject
    private BaseService baseService;

    @At("")
    @RequiresPermissions(value = { "suggestions.list" })
    @Ok("beetl:/platform/suggestion/process/list.html")
    public void index() {
    }

    @At
    @ViReturn
    @RequiresAuthentication
    public Object pageData(PageForm page, String suggestionType, String taName, String year) {
        Sql sql = Sqls.create("SELECT\n\tsu.*,\n\tu.username,\n\tu.unitname,\n\tu.unionname,\n\ttype.typeName AS typeName\nFROM\n\t`suggestion` su\n\tLEFT JOIN `user` u ON u.id = su.applyUser\n\tLEFT JOIN proposal_type type ON type.id = su.suggestionType $condition\n");
        Cnd cnd = Cnd.NEW();
        // Callers without sysadmin or A06 see only suggestions whose levelJdhUser is themselves.
        // doSave copies the chosen user into that field when the delegate stage is skipped.
        if (!ShiroUtil.hasAnyRoles("sysadmin,A06")) {
            cnd.and("su.levelJdhUser", "=", ShiroUtil.getPrincipalProperty("id"));
        }
        if (Strings.isNotBlank(taName)) {
            // taName matches any substring of suggestionName, while suggestionType must equal the
            // type id exactly.
            cnd.and("su.suggestionName", "like", "%" + taName + "%");
        }
        if (Strings.isNotBlank(suggestionType)) {
            cnd.and("type.id", "=", suggestionType);
        }
        if (Strings.isNotBlank(year)) {
            cnd.and("YEAR(su.applyTime)", "=", year);
        }
        // The FINSH condition is always added, so unfinished suggestions never appear here
        // whatever the other filters are.
        cnd.and("su.state", "=", suggestionState.FINSH.getCode());
        sql.setCondition(cnd);
        return baseService.listPageMap(page.getPageNumber(), page.getPageSize(), sql);
    }

}

/*
 * Handles the applicant side of suggestions: creating, editing, deleting and listing them, loading
 * one with its related names, and choosing the next handler. doSave inserts new suggestions as
 * UNSUBMIT. A later save that carries a levelTwoJdhUser either starts the delegate stage
 * (DELEGATETWOING) or finishes at once (FINSH). Changes to an existing row first pass checkOwner,
 * which admits the applicant and the sysadmin and A06 roles. isStartJdh and searchUser both count
 * the union's current-year jdh_jdhxx2 rows with jdhkqzt = 1, and searchUser picks its user source
 * from that count.
 */
package io.v.nutz.suggestion.controller;

import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.suggestion.enums.suggestionState;
import io.v.nutz.suggestion.models.Suggestion;
import io.v.nutz.util.ShiroUtil;

import java.util.Calendar;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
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
 * 建议申请
 */
@IocBean
@At("/platform/suggestions/apply")
@Ok("json:full")
public class SuggestionApply {

    @Inject
    private Vi vi;
    @Inject
    private Dao dao;
    @Inject
    private BaseService baseService;

    @At("")
    @RequiresPermissions(value = { "suggestions.apply" })
    @Ok("beetl:/platform/suggestion/process/apply.html")
    public void index() {
    }

    @At
    @ViReturn
    @RequiresAuthentication
    public Object doSave(Suggestion suggestion, boolean isStartJdh) {
        // A non-blank id takes the update path for an existing row; a blank id inserts a new
        // suggestion.
        if (Strings.isNotBlank(suggestion.getId())) {
            checkOwner(suggestion.getId());
            // A chosen levelTwoJdhUser decides the next state. Without one, state is written as
            // the form sent it, or left unchanged if null.
            if (Strings.isNotBlank(suggestion.getLevelTwoJdhUser())) {
                // Skipping the delegate stage makes the chosen user levelJdhUser directly. The
                // explicit Chain update is needed because updateIgnoreNull below skips null fields
                // and would leave the old levelTwoJdhUser in place.
                if (!isStartJdh) {
                    suggestion.setLevelJdhUser(suggestion.getLevelTwoJdhUser());
                    suggestion.setLevelTwoJdhUser(null);
                    dao.update(Suggestion.class, Chain.make("levelTwoJdhUser", null),
                            Cnd.where("id", "=", suggestion.getId()));
                }
                suggestion.setState(isStartJdh ? suggestionState.DELEGATETWOING.getCode()
                        : suggestionState.FINSH.getCode());
            }
            dao.updateIgnoreNull(suggestion);
            return null;
        } else {
            // New rows always belong to the caller and start as UNSUBMIT, whatever the form sent
            // for these fields.
            suggestion.setApplyUser((String) ShiroUtil.getPrincipalProperty("id"));
            suggestion.setApplyTime(DateUtil.getDate());
            suggestion.setState(suggestionState.UNSUBMIT.getCode());
            dao.insert(suggestion);
            return null;
        }
    }

    @At
    @ViReturn
    @RequiresAuthentication
    public Object doEdit(Suggestion suggestion) {
        checkOwner(suggestion.getId());
        dao.updateIgnoreNull(suggestion);
        return null;
    }

    @At
    @ViReturn
    @RequiresAuthentication
    public Object pageData(PageForm pageForm, String suggestionName, String year) {
        Sql sql = Sqls.create("SELECT\n\tsu.*,\n\tau.username as createUserName,\n\tau.loginname as createUserLogin,\n\tau.unionname as createUserUnionName,\n\ttype.typeName as typeName\nFROM\n\t`suggestion` su\n\tLEFT JOIN `user` au ON au.id = su.applyUser\n\tLEFT JOIN proposal_type type ON type.id = su.suggestionType\n$condition\n");
        Cnd cnd = Cnd.NEW();
        // Applicants see only their own suggestions; sysadmin and A06 see all.
        if (!ShiroUtil.hasAnyRoles("sysadmin,A06")) {
            cnd.and("su.applyUser", "=", ShiroUtil.getPrincipalProperty("id"));
        }
        if (Strings.isNotBlank(suggestionName)) {
            cnd.and("su.suggestionName", "like", "%" + suggestionName + "%");
        }
        if (Strings.isNotBlank(year)) {
            // Filters on the calendar year of applyTime; a blank year lists all years.
            cnd.and("YEAR(su.applyTime)", "=", year);
        }
        // Default order is newest applyTime first, then state ascending, then proposalId
        // descending.
        if (isColumnName(pageForm.getPageOrderName())) {
            cnd.orderBy(pageForm.getPageOrderName(), pageForm.getPageOrderBy());
        } else {
            cnd.desc("su.applyTime").asc("su.state").desc("su.proposalId");
        }
        sql.setCondition(cnd);
        return baseService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @At
    @ViReturn
    @RequiresAuthentication
    public Object doDelete(String id) {
        checkOwner(id);
        // Deletes the rows matching the id once checkOwner has allowed it.
        dao.clear(Suggestion.class, Cnd.where("id", "=", id));
        return null;
    }

    /** 只有申请人与 sysadmin, A06 可改或删建议 */
    private void checkOwner(String id) {
        // Passes for sysadmin or A06. Anyone else needs a row with this id whose applyUser is the
        // caller, so an unknown id also throws.
        if (!ShiroUtil.hasAnyRoles("sysadmin,A06") && dao.count(Suggestion.class,
                Cnd.where("id", "=", id).and("applyUser", "=", ShiroUtil.getPrincipalProperty("id"))) == 0) {
            throw new IllegalStateException("无权操作此建议");
        }
    }

    private static boolean isColumnName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
    }

    @At
    @ViReturn
    @RequiresAuthentication
    public Object isStartJdh() {
        String unionId = Vi.getUnionId();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Returns the matching row count rather than a flag; searchUser branches on the same
        // count.
        return dao.count("jdh_jdhxx2", Cnd.where("jdhkqzt", "=", 1).and("unionid", "=", unionId)
                .and("jdhnf", "=", currentYear));
    }

    @At
    @ViReturn
    @RequiresAuthentication
    public Object searchUser(String key) {
        String unionId = Vi.getUnionId();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int count = dao.count("jdh_jdhxx2", Cnd.where("jdhkqzt", "=", 1).and("unionid", "=", unionId)
                .and("jdhnf", "=", currentYear));
        Sql sql;
        Cnd cnd = Cnd.NEW();
        // With no such row for the union, candidates come from jdh_db filtered by dbfghid.
        // Otherwise they come from jdh_db2 filtered by unionid.
        if (count == 0) {
            sql = Sqls.create(
                    "SELECT\n    u.id,u.loginname,u.username\nFROM\n    jdh_db db\nLEFT JOIN sys_user u on u.id = db.dbid\n$condition\n");
            cnd.and("db.dbfghid", "=", unionId);
        } else {
            sql = Sqls.create(
                    "SELECT\n    u.id,u.loginname,u.username\nFROM\n    jdh_db2 db\nLEFT JOIN sys_user u on u.id = db.userid\n$condition\n");
            cnd.and("db.unionid", "=", unionId);
            // Callers without sysadmin are further limited to the jdh_db2 rows of the union's
            // newest jdh_jdhxx2 row by jdhcjsj with jdhkqzt = 1.
            if (!ShiroUtil.hasAnyRoles("sysadmin")) {
                cnd.and(new Static(
                        "db.jdhid = ( SELECT id FROM jdh_jdhxx2 WHERE jdhkqzt = 1 AND unionid='" + Vi.getUnionId()
                                + "' ORDER BY jdhcjsj DESC  LIMIT 1 ) "));
            }
        }
        // Username and loginname are OR-ed inside one group. A null key gives "%%", matching any
        // non-null name, and at most 20 users are returned.
        cnd.and(Cnd.exps("u.username", "like", "%" + Strings.sBlank(key) + "%").or("u.loginname", "like",
                "%" + Strings.sBlank(key) + "%"));
        sql.setCondition(cnd);
        return baseService.listPageMap(1, 20, sql);
    }

    @At
    @ViReturn
    @RequiresAuthentication
    public Object getSuggestionInfoById(String id) {
        Sql sql = Sqls.create("SELECT\n\tsu.*,\n\tau.username as createUserName,\n\tau.unionname as createUserUnionName,\n\ttu.username as twoLevelUserName,\n    tu.loginname as twoLevelLoginName,\n\ttu.unionname as twoLevelUserUnionName,\n\tou.username as oneLevelUserName,\n\tou.loginname as oneLevelLoginName,\n\tou.unionname as oneLevelUserUnionName,\n\ttype.typeName as typeName,\n    info.proposalName taxx,\n    tar.username tarusername\nFROM\n\t`suggestion` su\n\tLEFT JOIN `user` au ON au.id = su.applyUser\n\tLEFT JOIN `user` tu ON tu.id = su.levelTwoJdhUser\n\tLEFT JOIN `user` ou ON ou.id = su.levelJdhUser\n\tLEFT JOIN proposal_type type ON type.id = su.suggestionType\n \tLEFT JOIN proposal_info info ON info.id=su.proposalId\n \tLEFT JOIN `user` tar ON tar.id=info.createUser\n$condition\n");
        Cnd cnd = Cnd.NEW();
        cnd.and("su.id", "=", id);
        sql.setCondition(cnd);
        // Fetches at most one row and returns its joined map, or null when no suggestion has this
        // id.
        Pagination pagination = baseService.listPageMap(1, 1, sql);
        return pagination.getList().isEmpty() ? null : pagination.getList().get(0);
    }

}

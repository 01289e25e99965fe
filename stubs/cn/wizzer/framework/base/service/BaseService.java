/*
 * Stand-in for the platform framework's base service, which no registry serves: the Ioc bean
 * baseService over the Nutz Dao, with only what this project's callers use.
 */
package cn.wizzer.framework.base.service;

import cn.wizzer.framework.page.Pagination;

import java.util.Map;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * 基础服务: Dao 与分页查询
 */
@IocBean
public class BaseService {
    @Inject
    private Dao dao;

    public Dao dao() {
        return dao;
    }

    /** 执行 sql 的一页, 结果为 Map; 页码缺省 1, 每页缺省 10 条 */
    public Pagination listPageMap(Integer pageNumber, Integer pageSize, Sql sql) {
        Pagination pagination = new Pagination();
        pagination.setPageNumber(pageNumber == null ? 1 : pageNumber);
        pagination.setPageSize(pageSize == null ? 10 : pageSize);
        pagination.setTotalCount(Daos.queryCount(dao, sql));
        sql.setPager(dao.createPager(pagination.getPageNumber(), pagination.getPageSize()));
        sql.setCallback(Sqls.callback.maps());
        dao.execute(sql);
        pagination.setList(sql.getList(Map.class));
        return pagination;
    }
}

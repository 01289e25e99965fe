/*
 * Configures the Nutz MVC app: modules and Ioc beans come from annotation scanning, and views
 * render through Beetl. The Dao bean is built from a properties file picked by a system property.
 * Once the Ioc exists, init creates the suggestion table and runs schema.sql through execute,
 * which the tests reuse for their seed data.
 */
package io.v.nutz;

import io.v.nutz.suggestion.models.Suggestion;

import org.beetl.ext.nutz.BeetlViewMaker;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.impl.NutDao;
import org.nutz.dao.impl.SimpleDataSource;
import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Files;
import org.nutz.mvc.NutConfig;
import org.nutz.mvc.Setup;
import org.nutz.mvc.annotation.IocBy;
import org.nutz.mvc.annotation.Modules;
import org.nutz.mvc.annotation.SetupBy;
import org.nutz.mvc.annotation.Views;

/**
 * 主模块: 扫描各模块, 建立 Ioc (含 db.properties 的 Dao) 与 Beetl 视图, 启动时建表
 */
@IocBean
@Modules(scanPackage = true)
@IocBy(args = { "*anno", "io.v.nutz", "cn.wizzer" })
@Views(BeetlViewMaker.class)
@SetupBy(MainModule.class)
public class MainModule implements Setup {

    /** 数据库设置在 db.properties, 系统属性 suggestion.db 可另指一个 */
    @IocBean
    public Dao dao() {
        // The test sets this to test-db.properties before starting the server, which switches the
        // whole app to another database.
        String settings = System.getProperty("suggestion.db", "db.properties");
        return new NutDao(SimpleDataSource.createDataSource(new PropertiesProxy(settings).toProperties()));
    }

    public void init(NutConfig nc) {
        Dao dao = nc.getIoc().get(Dao.class);
        // false keeps an existing table and its rows; only a missing table is created.
        dao.create(Suggestion.class, false);
        execute(dao, "schema.sql");
    }

    /** 执行类路径上的 sql 文件, 语句以分号分隔 */
    public static void execute(Dao dao, String file) {
        // Every ';' ends a piece, so statements must not hold semicolons inside literals; blank
        // pieces, such as the text after the last ';', are skipped.
        for (String statement : Files.read(file).split(";")) {
            if (!statement.isBlank()) {
                dao.execute(Sqls.create(statement));
            }
        }
    }

    public void destroy(NutConfig nc) {
    }
}

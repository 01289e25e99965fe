/*
 * Turns each action marked ViReturn into one that answers with a code, message and data map. The
 * Ioc bean name lets Nutz attach this interceptor, makeIt hands back this one instance, and filter
 * runs the action and then replaces its result.
 */
package io.v.nutz.annontation;

import java.lang.reflect.Method;
import java.util.List;

import org.nutz.aop.InterceptorChain;
import org.nutz.aop.MethodInterceptor;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.aop.SimpleAopMaker;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

/**
 * ViReturn 的拦截器: 成功 {code:0, msg:"ok", data}, 异常 {code:1, msg}
 */
@IocBean(name = "$aop_viReturn")
public class ViReturnAop extends SimpleAopMaker<ViReturn> implements MethodInterceptor {

    public List<? extends MethodInterceptor> makeIt(ViReturn viReturn, Method method, Ioc ioc) {
        return List.of(this);
    }

    public void filter(InterceptorChain chain) {
        try {
            chain.doChain();
            // This is read after doChain, so data is the action's own result; a null result gives
            // data null.
            chain.setReturnValue(NutMap.NEW().setv("code", 0).setv("msg", "ok").setv("data", chain.getReturn()));
        } catch (Throwable e) {
            // Any Throwable becomes code 1 with its message, which may be null, instead of
            // reaching the caller; the tests check this code for refused changes.
            chain.setReturnValue(NutMap.NEW().setv("code", 1).setv("msg", e.getMessage()));
        }
    }
}

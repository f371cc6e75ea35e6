/*
 * Holds the init params and AbCenterHelper that a result provider is built with; subclasses read
 * them through the protected getters and still implement every IAbResultProvider method.
 */
package com.minovex.abtest.business.result.provider;

import com.drarania.abcenter.AbCenterHelper;
import com.minovex.abtest.model.AbInitParams;

public abstract class BaseAbResultProvider implements IAbResultProvider {
    private final AbInitParams abInitParams;
    private final AbCenterHelper abCenterHelper;

    protected BaseAbResultProvider(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        this.abInitParams = abInitParams;
        this.abCenterHelper = abCenterHelper;
    }

    protected AbInitParams getAbInitParams() {
        return abInitParams;
    }

    protected AbCenterHelper getAbCenterHelper() {
        return abCenterHelper;
    }
}

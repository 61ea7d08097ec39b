/*
 * An immutable bundle of five host-supplied components (constants getter, HTTP proxy, user cache,
 * client and base core), assembled with the nested Builder. Builder setters return the builder for
 * chaining, and any component left unset stays null. The constructor copies the builder's current
 * values into final fields, so later builder changes do not affect configs already built.
 */
package com.iqiyi.passportsdk.external;

import com.iqiyi.passportsdk.http.IHttpProxy;

public class PassportConfig {

    public final ConstantsGetter getter;

    public final IHttpProxy httpProxy;

    public final UserCache cache;

    public final IClient client;
	
	public final IBaseCore basecore;

    /**
     * Public and taking the builder directly, so it gives the same result as calling
     * builder.build().
     */
    public PassportConfig(Builder builder) {
        getter = builder.getter;
        httpProxy = builder.httpProxy;
        cache = builder.cache;
        client = builder.client;
		basecore = builder.basecore;
    }

    public static class Builder {
        private ConstantsGetter getter;
        private IHttpProxy httpProxy;
        private UserCache cache;
        private IClient client;
		private IBaseCore basecore;

        public Builder setGetter(ConstantsGetter getter) {
            this.getter = getter;
            return this;
        }

        public Builder setHttpProxy(IHttpProxy httpProxy) {
            this.httpProxy = httpProxy;
            return this;
        }

        public Builder setCache(UserCache cache) {
            this.cache = cache;
            return this;
        }

        public Builder setClient(IClient client) {
            this.client = client;
            return this;
        }

        public Builder setBaseCore(IBaseCore basecore) {
            this.basecore = basecore;
            return this;
        }

        public PassportConfig build() {
            return new PassportConfig(this);
        }
    }
}

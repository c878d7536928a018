// Stand-in for the Getui push SDK's HTTP request class (not served by any registry): url and method only.
package com.getui.gtc.base.http;

public final class Request {
    public final String url;
    public final String method;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
    }

    public static final class Builder {
        private String url;
        private String method = "GET";

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /** Log flags of the SDK's own request logging; this stand-in logs nothing. */
        public Builder logFlags(int flags) {
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}

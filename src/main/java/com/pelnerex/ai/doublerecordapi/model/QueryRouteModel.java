/*
 * Route-query model whose parameter entity adds a routeKey string; only a setter for it is
 * declared here.
 */
package com.pelnerex.ai.doublerecordapi.model;

public class QueryRouteModel extends BaseModel {
    public static class ParamsEntity extends BaseModel.ParamsEntity {
        public void setRouteKey(String routeKey) {
            this.routeKey = routeKey;
        }

        private String routeKey;
    }
}

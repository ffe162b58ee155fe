/*
 * DialogSelector reads the provider list from here, shows each name and returns the chosen entry's
 * id and name.
 */
package com.lanleren.justcashpro.Models;

import java.util.List;

/**
 * The operators of a recharge asset: {"providers":[{"id":1,"name":".."}]}.
 */
public class ProvidersModel {
    private List<Provider> providers;

    public List<Provider> getProviders() {
        return providers;
    }

    public static class Provider {
        /**
         * id is an int, so provider ids in the JSON must be numeric.
         */
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

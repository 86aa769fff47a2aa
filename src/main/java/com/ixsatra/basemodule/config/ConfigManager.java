/*
 * Lazily creates one shared instance on the first getInstance call; the synchronized method keeps
 * concurrent first calls from building two.
 */
package com.ixsatra.basemodule.config;

/**
 * The base library's one shared configuration holder.
 */
public class ConfigManager {

    private static ConfigManager instance;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }
}

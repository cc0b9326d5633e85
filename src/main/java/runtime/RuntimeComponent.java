/*
 * Bundles a context, storage and runtime config; NavigationLoader's get builds one from its
 * providers, keeping each object as given.
 */
package runtime;

import android.content.Context;

import store.Storage;

public final class RuntimeComponent {
    public final Context context;
    public final Storage storage;
    public final RuntimeConfig runtimeConfig;

    public RuntimeComponent(Context context, Storage storage, RuntimeConfig runtimeConfig) {
        this.context = context;
        this.storage = storage;
        this.runtimeConfig = runtimeConfig;
    }
}

/*
 * Persists three kinds of app data (config, managed products, favorite programs), each in its own
 * file in the "app" repository. Each save returns true on success and false if the repository
 * throws. Each load returns null when the file cannot be read or its checksum does not match, so
 * callers cannot tell a missing file from a damaged one.
 */
package com.evdavo.android.core.service.repository;

import android.content.Context;

import com.evdavo.android.core.app.Preferences;
import com.evdavo.android.core.model.data.AppConfigData;
import com.evdavo.android.core.model.data.FavoriteProgramsData;
import com.evdavo.android.core.model.data.ManagedProductsData;

public class ApplicationRepository extends Repository {

    public static final String DIRECTORY = "app";

    private static final String CONFIG_FILENAME = "config.dat";

    private static final String MANAGED_PRODUCTS_FILENAME = "mp.dat";

    private static final String FAVORITES_PROGRAMS_FILENAME = "fp.dat";

    public ApplicationRepository(final Context context) {
        // The UUID from Preferences is passed to the base Repository along with the directory and
        // context.
        super(DIRECTORY, new Preferences(context).getUUID(), context);
    }

    /**
     * Errors are turned into a boolean here, so callers never see RepositoryException from a save.
     */
    public boolean saveAppConfig(final AppConfigData appConfigData) {
        try {
            saveFile(CONFIG_FILENAME, appConfigData);
            return true;
        } catch (RepositoryException e) {
            return false;
        }
    }

    /**
     * A checksum mismatch returns null like any other failure, so stored data that fails its check
     * is treated as absent.
     */
    public AppConfigData getAppConfigData() {
        try {
            return loadFile(CONFIG_FILENAME, AppConfigData.class);
        } catch (InvalidChecksumException | RepositoryException e) {
            return null;
        }
    }

    public boolean saveManagedProducts(final ManagedProductsData managedProductsData) {
        try {
            saveFile(MANAGED_PRODUCTS_FILENAME, managedProductsData);
            return true;
        } catch (RepositoryException e) {
            return false;
        }
    }

    public ManagedProductsData getManagedProductsData() {
        try {
            return loadFile(MANAGED_PRODUCTS_FILENAME, ManagedProductsData.class);
        } catch (InvalidChecksumException | RepositoryException e) {
            return null;
        }
    }

    public boolean saveFavoritePrograms(final FavoriteProgramsData favoriteProgramsData) {
        try {
            saveFile(FAVORITES_PROGRAMS_FILENAME, favoriteProgramsData);
            return true;
        } catch (RepositoryException e) {
            return false;
        }
    }

    /**
     * Null means there are no usable favorites on disk, not an empty list.
     */
    public FavoriteProgramsData getFavoritePrograms() {
        try {
            return loadFile(FAVORITES_PROGRAMS_FILENAME, FavoriteProgramsData.class);
        } catch (InvalidChecksumException | RepositoryException e) {
            return null;
        }
    }

}

package fr.mellaren.mobility.myclsdroiddata.viewmodel.constant;

import fr.mellaren.mobility.myclsdroiddata.R;

/**
 * Enumère les quatre paramètres généraux de l'application
 */
public enum GeneralsParametersChoiceEnum {
    /**
     * Représente l'item de menu "Paramètres"
     */
    Settings(R.id.edit_settings_app),
    /**
     * Représente l'item de menu "Styles de cartes"
     */
    Picto(R.id.edit_map_styles),
    /**
     * Représente l'item de menu "Gestion des données stockées en local"
     */
    PurgeAuto(R.id.edit_purge_auto),
    /**
     * Représente l'item de menu "Préchargements en local"
     */
    Preload(R.id.edit_preload);

    /**
     * Resource id of the matching menu item.
     */
    private int value;
    GeneralsParametersChoiceEnum(int value) {
        this.value = value;
    }

    /**
     * Use this value to match a selected menu item id to its constant.
     */
    public int getValue() {
        return value;
    }
}

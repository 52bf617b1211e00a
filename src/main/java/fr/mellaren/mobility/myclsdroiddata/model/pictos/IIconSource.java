package fr.mellaren.mobility.myclsdroiddata.model.pictos;

import java.io.InputStream;

/**
 * Class to get icon source
 *
 */
public interface IIconSource {
    /**
     * Récuperer la source du fichier
     * @return le fichier
     */
    InputStream getStream();

    /**
     * Récuperer l'emplacement du fichier
     * @return la chaine de caractère contenant l'emplacement du fichier (weburl, chemin / assets)
     */
    String getBasePath();
}

package fr.mellaren.mobility.myclsdroiddata.common.constant;

/** Interface that defines the needed methods for an Enum class */
public interface IRessourceEnum {

    /**
     * Get id Ressource that match enum
     * @return int id Ressource
     */
    public int getValue();

    /**
     * Compare the id Ressource that equals the enum
     * @return boolean true if the id is same and false otherwise
     */
    public boolean compare(int valueToCompare);
}

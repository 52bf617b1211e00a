/*
 * Maps named colours to 32-bit colour integers whose top byte is 0xFF, such as 0xFF0000FF for
 * Blue, while Default carries 0.
 */
package fr.mellaren.mobility.myclsdroiddata.model.constant;

public enum ColorEnum {
	
	Azure(0xFF54BDE3), Black(0xFF000000), Blue(0xFF0000FF), Chartreuse(0xFF8CC91D), Green(0xFF00FF00), Grey(0xFFAAAAAA), 
	Orange(0xFFF27C08), Pink(0xFFDB2F74), Red(0xFFFF0000), Violet(0xFF722CA6), White(0xFFFFFFFF), Yellow(0xFFFFFF00), Default(0);
	
	private int color;
	
	ColorEnum(int couleur) {
		this.color = couleur;
	}
	
	public int getColor() {
		return this.color;
	}
}

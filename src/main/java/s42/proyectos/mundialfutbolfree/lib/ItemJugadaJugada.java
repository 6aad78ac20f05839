/*
 * Pairs a list of string maps with one of two kind codes: comment (0) or statistic (1). TYPE_COUNT
 * works out to 2, the number of kinds.
 */
package s42.proyectos.mundialfutbolfree.lib;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemJugadaJugada {
	public static final int TYPE_COMENTARIO = 0;
	public static final int TYPE_ESTADISTICA = 1;
    public static final int TYPE_COUNT = TYPE_ESTADISTICA + 1;

	public int type;
	public ArrayList<HashMap<String, String>> item;

	public int getType() {
		return type;
	}

	public ArrayList<HashMap<String, String>> getItem() {
		return this.item;
	}

	/**
	 * type is an Integer, so a null argument throws a NullPointerException on unboxing.
	 */
	public ItemJugadaJugada(ArrayList<HashMap<String, String>> item, Integer type) {
		this.type = type;
		this.item = item;
	}
}

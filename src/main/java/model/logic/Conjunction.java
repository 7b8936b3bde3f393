/*
 * Wraps a list of literal strings that are read together as a conjunction.
 */
package model.logic;

import java.util.ArrayList;

public class Conjunction {
	public ArrayList<String> literals; 

	public Conjunction(ArrayList<String> literals) {
		super();
		this.literals = literals;
	}

}

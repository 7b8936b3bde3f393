/*
 * Holds one rule that maps a hypothesis to a consequence in disjunctive normal form: a list of
 * conjunctions, each a list of literal strings. It can be printed as one ATMS line per literal, or
 * as a DNF string.
 */
package model.logic;

import diagnosis.support.Hypothesis;

import java.util.ArrayList;
import java.util.Iterator;

public class CRule {
	public Hypothesis antecendence;
	public ArrayList<Conjunction> consequence = new ArrayList<>(); 

	
	/**
	 * Each literal of each conjunction becomes its own "antecedence->literal." line, so the
	 * grouping into conjunctions is not kept. For example, antecedence H with consequence
	 * [(a,b),(c)] gives three lines: H->a., H->b. and H->c. An empty consequence gives an empty
	 * string.
	 */
	public String toATMSSyntax(){
		StringBuilder atmsString = new StringBuilder(); 
	
		for(Conjunction con : consequence){
			for(String lit : con.literals){
				atmsString.append(antecendence); 
				atmsString.append("->");
				atmsString.append(lit);
				atmsString.append(".\n");
			}	
		}	
		
		return atmsString.toString(); 
	}
	
	
	@Override 
	public String toString(){
		
		// Conjunctions are wrapped in parentheses and joined by " OR ", and literals inside them
		// by " AND ". For example, [(a,b),(c)] gives "H->(a AND b) OR (c)".
		StringBuilder toStringOutput = new StringBuilder(); 
		
		toStringOutput.append(antecendence); 
		toStringOutput.append("->");
		
		// Build DNF representation 
		for (Iterator<Conjunction> iterator = consequence.iterator(); iterator.hasNext();) {
			Conjunction conj = iterator
					.next();
		
			
			StringBuilder conjunctionString = new StringBuilder(); 
			conjunctionString.append("(");
			
			for (Iterator<String> iterator2 = conj.literals.iterator(); iterator2
					.hasNext();) {
				String str = iterator2.next();
				conjunctionString.append(str); 
				
				if(iterator2.hasNext()) {
					conjunctionString.append(" AND "); 
				} else {
					conjunctionString.append(")"); 
				}	
				
			}
			
			toStringOutput.append(conjunctionString.toString()); 
			
			if(iterator.hasNext()){
				toStringOutput.append(" OR ");
			}	
				
		}
		
		return toStringOutput.toString(); 
	}
	
	
	public Hypothesis getAntecendence() {
		return antecendence;
	}
	public ArrayList<Conjunction> getConsequence() {
		return consequence;
	}
	
	public void setAntecendence(Hypothesis antecendence) {
		this.antecendence = antecendence;
	}
	
	public void setConsequence(ArrayList<Conjunction> consequence) {
		this.consequence = consequence;
	}
	
}

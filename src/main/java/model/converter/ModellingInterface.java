package model.converter;

import java.io.File;

/**
 * Builds a model from the modelling tool's file, then supplies it to a diagnosis engine as a
 * string.
 */
public interface ModellingInterface {

	
	/** 
	 * Uses input delivered by EXPERT modelling Tool (Experts's and it's KBs' representation) to create
	 * a model that can be utilised by a diagnosis engine. 
	 */
	String getModel();
	
	
	/**
	 * Creates models (respectively the internal representation given in model_file)
	 * 
	 * @return true, if creating model was successful, false otherwise.
	 */
	boolean createModel(File model_file);
}

/*
 * Configures the root java.util.logging logger through static methods that share one formatter
 * field. Both methods remove the console handler when it is the first handler. setup then sets the
 * level to OFF and adds a file handler only if the level is not OFF. setupExpertLogger enables all
 * levels and sends records to a given file.
 */
package support;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LoggerClass {

	static private FileHandler basic_file_txt;
	static private FileHandler expert_logfile;
	static private SimpleFormatter formatterTxt;

	/**
	 * Uses the logging framework of Java.
	 * 
	 * @throws IOException
	 */
	public static void setup() throws IOException {
		Logger rootLogger = Logger.getLogger("");
		Handler[] handlers = rootLogger.getHandlers();
		// Assumes the root logger has at least one handler, because an empty array throws here.
		// Only the first handler is checked and removed.
		if (handlers[0] instanceof ConsoleHandler) {
			rootLogger.removeHandler(handlers[0]);
		}

		rootLogger.setLevel(Level.OFF);
		
		if(!rootLogger.getLevel().equals(Level.OFF)){
			
			Date date = new Date();
			SimpleDateFormat DateFor = new SimpleDateFormat("MM_dd_yyyy__h_mm");
			String stringDate = DateFor.format(date);		
			String logFileName = "Logging_" + stringDate + ".txt"; 
	
			basic_file_txt = new FileHandler(logFileName);
			formatterTxt = new SimpleFormatter();
			basic_file_txt.setFormatter(formatterTxt);
			rootLogger.addHandler(basic_file_txt);
			
		}
	}

	
	/**
	 * Uses the logging framework of Java.
	 * @throws IOException 
	 * 
	 */
	public static void setupExpertLogger(String resultFile) throws IOException {
		
		// Suppress the logging output to the console
		Logger rootLogger = Logger.getLogger("");
		Handler[] handlers = rootLogger.getHandlers();
		if (handlers[0] instanceof ConsoleHandler) {
			rootLogger.removeHandler(handlers[0]);
		}
		
		// ALL lets records of every level reach the file handler added below.
		rootLogger.setLevel(Level.ALL);

		// The FileHandler constructor opens the file at the given path and throws IOException if
		// it cannot. With this constructor it does not append to an existing file.
		expert_logfile = new FileHandler(resultFile);
		formatterTxt = new SimpleFormatter();
		expert_logfile.setFormatter(formatterTxt);
		rootLogger.addHandler(expert_logfile);
	
	}

}

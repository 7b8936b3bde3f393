package model.reader;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import support.Tree;

/**
 * Reads .xls and .xlsx workbooks into trees: one a sheet, each row a child, each cell a grandchild
 * holding its text as shown.
 */
public class ExcelReader {

	private static final Logger LOGGER = Logger.getLogger(ExcelReader.class.getName());

	/**
	 * Returns one Tree per sheet in workbook order, or null where the file can't be read as a
	 * workbook.
	 */
	public ArrayList<Tree> readFile(File file) {
		DataFormatter formatter = new DataFormatter();
		try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
			ArrayList<Tree> sheets = new ArrayList<Tree>();
			for (Sheet sheet : workbook) {
				Tree sheetTree = new Tree(sheet.getSheetName());
				for (Row row : sheet) {
					Tree rowTree = new Tree(Integer.toString(row.getRowNum()));
					for (int c = 0; c < row.getLastCellNum(); c++) {
						Cell cell = row.getCell(c);
						rowTree.children.add(new Tree(cell == null ? "" : formatter.formatCellValue(cell)));
					}
					sheetTree.children.add(rowTree);
				}
				sheets.add(sheetTree);
			}
			return sheets;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "{0}: Could not read workbook {1}: {2}", new Object[]{LOGGER.getName(), file, e});
			return null;
		}
	}
}

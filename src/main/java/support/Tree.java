package support;

import java.util.ArrayList;

/**
 * A node with a value and child trees. A sheet read by ExcelReader is a tree whose children are
 * its rows and whose grandchildren are the cells.
 */
public class Tree {

	public String value;
	public ArrayList<Tree> children = new ArrayList<Tree>();

	public Tree(String value) {
		this.value = value;
	}

	/**
	 * For each child (a row), the list of its children's values (the cells).
	 */
	public ArrayList<ArrayList<String>> toListData() {
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		for (Tree row : children) {
			ArrayList<String> cells = new ArrayList<String>();
			for (Tree cell : row.children) {
				cells.add(cell.value);
			}
			rows.add(cells);
		}
		return rows;
	}
}

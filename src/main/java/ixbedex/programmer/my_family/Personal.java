package ixbedex.programmer.my_family;

import java.util.ArrayList;

/**
 * Node of the family tree. It holds spouse, parent and child links plus a grid position, where row
 * 0 and col 0 together mean not yet placed.
 */
public class Personal {
	private Personal husband;
	private Personal wife;
	private Personal parent;
	private boolean isMale = true;

	private ArrayList<Personal> child;
	private int childCount = 0;
	private int insertedChild = 0;

	private int row = 0;
	private int col = 0;
	
	public boolean isHide = false;

	private int id;

	public Personal(int id) {
		this.id = id;
		child = new ArrayList<>();
		childCount = 0;
	}

	public boolean isMale() {
		return isMale;
	}

	public void setMale(boolean isMale) {
		this.isMale = isMale;
	}

	public int getId() {
		return id;
	}

	public void addChild(Personal child) {
		// Accepts children while the count is at most 10, so up to 11 are kept. Further children
		// are dropped silently.
		if (childCount <= 10) {
			this.child.add(child);
			childCount++;
		}
	}

	public Personal getChild(int index) {
		// Returns null for an index above 10 or past the end of the list.
		if (index <= 10 && index < child.size()) {
			return child.get(index);
		}
		return null;
	}

	public int getChildCount() {
		return childCount;
	}

	/**
	 * Counts children already placed, separately from childCount. Callers increment it themselves.
	 */
	public void insertedChild() {
		insertedChild++;
	}

	public int getInsertedChild() {
		return insertedChild;
	}

	public void setParent(Personal parent) {
		this.parent = parent;
	}

	public Personal getParent() {
		return parent;
	}

	public boolean parentIsNull() {
		return parent == null;
	}

	public void setWife(Personal wife) {
		this.wife = wife;
	}

	public Personal getWife() {
		return wife;
	}

	public void setHusband(Personal husband) {
		this.husband = husband;
	}

	public Personal getHusband() {
		return husband;
	}

	public void setPosition(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	/**
	 * Because 0,0 also means unset, a node placed at row 0, col 0 reads as unplaced.
	 */
	public boolean positionIsNull() {
		return row == 0 && col == 0;
	}

	public int getChildColMax() {
		// With no children this returns Integer.MIN_VALUE. Unlike the minimum, it counts children
		// still at col 0.
		int colMax = Integer.MIN_VALUE;
		for (int i = 0; i < childCount; i++) {
			if (child.get(i).getCol() > colMax) {
				colMax = child.get(i).getCol();
			}
		}
		return colMax;
	}

	public int getChildColMin() {
		// Skips children at col 0, treating them as unplaced. It returns Integer.MAX_VALUE when no
		// child has a column.
		int colMin = Integer.MAX_VALUE;
		for (int i = 0; i < childCount; i++) {
			if (child.get(i).getCol() != 0) {
				if (child.get(i).getCol() < colMin) {
					colMin = child.get(i).getCol();
				}
			}
		}
		return colMin;
	}

	public void slideChildToRight(int slide) {
		for (int i = 0; i < childCount; i++) {
			// Shifts only children with both a non-zero row and a non-zero col, so unplaced
			// children stay at 0,0.
			if (child.get(i).getCol() != 0 && child.get(i).getRow() != 0) {
				child.get(i).setPosition(child.get(i).getRow(),
						child.get(i).getCol() + slide);
			}
		}
	}

	public void slideChildToLeft(int slide) {
		for (int i = 0; i < childCount; i++) {
			if (child.get(i).getCol() != 0 && child.get(i).getRow() != 0) {
				child.get(i).setPosition(child.get(i).getRow(),
						child.get(i).getCol() - slide);
			}
		}
	}
	
	/**
	 * Marks only direct children. Grandchildren keep their own isHide value.
	 */
	public void setAllChildHide(){
		for(int i = 0;i < child.size();i++){
			child.get(i).isHide = true;
		}
	}
}

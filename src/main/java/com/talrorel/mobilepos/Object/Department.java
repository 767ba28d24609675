package com.talrorel.mobilepos.Object;

/**
 * A product department (division) offered as a search filter; id is the division code.
 */
public class Department {
	
	private String id = "";
	private String name = "";
	
	public Department() {
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

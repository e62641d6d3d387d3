package de.syvalio.db.global;

import java.util.Arrays;

/**
 * Defines different sources of the material. Different sources could have
 * similar materials.
 *
 */
public enum Datasource {	
	/**
	 * User created materials. Not in the main Database. They have to be added to
	 * the Userdb. (Local to this computer)
	 */
	USER_DEFINED(0),
	/** Materials from Nordamerican Sources. */
	NORDAMERICAN(1),
	/** Materials from the International Building Physics. */
	IBP(2),
	/** Materials from Vienna University of Technology. */
	TU_WIEN(3),
	/** Materials from Finland. */
	VTT(4),
	/** Materials from Poland. */
	LODZ(5),
	/** Materials from ThermCalc. */
	THERM_CALC(6),
	/** Materials from Norway. */
	NTNU(8),
	
	GENERIC(9), 
	
	/** Materials from Lund, Sweden **/
	LTH_LUND(10), 
	
	/** Materials from Sweden **/
	MASEA(11),
	
	PHIUS(12),
	
	JAPAN(13),
	
	DENA(14),
	
	KOREAN(15),
	
	
	
	/** Materials coming from the .ibp Files NOT used in GUI. */
	IBP_SOURCES(-1),
	
	/** Materials coming from extern .ibp or JHygyDb Files NOT used in GUI. */
	EXT_SOURCES(-2),
	
	RECYCLE_BIN(-3),
	/** global user defined materials */
	GLOBAL_USER_DEFINED(-4),	
	
	/** to be used in tests, to open JSON exported Material which do not have a gui id */
	EXTERN_SOURCE_FOR_INTERNAL_USE_ONLY(101),
	
	ALL_SOURCES(1000); 
	


	
	
    private final int id;
    
	/**
	 * The name is mutable state on a shared constant and stays empty until setName is called.
	 * Setting it changes what every holder of the constant sees.
	 */
	private String name = "";

	/**
	 * This equals KOREAN's id. A new source with an id above 15 would be mapped to
	 * EXTERN_SOURCE_FOR_INTERNAL_USE_ONLY by of() unless this is raised.
	 */
	public static final int MAX_IBP_SOURCE = 15;
	
	/**
	 * private constructor 
	 */
    private Datasource(final int id) {
    	this.id = id;
    }

    /**
     * @return Returns the id.
     */
    public int id() {
        return id;
    }  
    
    @Override
    public String toString() {
        // This returns the numeric id, not the name, e.g. "3" for TU_WIEN.
        return Integer.toString(id);
    }
    
    /**
     * Sets the name.
     * @param name
     *           The name to set.
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Gets the name.
     * @return The name.
     */
    public String getName() {
        return name;
    }
    
    
    /**
	 * Returns a {@link Datasource} for a passed id. For ids between
	 * {@link #MAX_IBP_SOURCE} and {@link #ALL_SOURCES}
	 * {@link #EXTERN_SOURCE_FOR_INTERNAL_USE_ONLY} is returned.
	 * @param id the id of the DS as corresponding to DB-entry
	 * @return The {@link Datasource} with the given id. {@link #USER_DEFINED} if no
	 *         {@link Datasource} with this id could be found.
	 */
	public static Datasource of(final int id) {
		
		//special handling for those extern sources only available for internal test usage
		if(id > Datasource.MAX_IBP_SOURCE && id < Datasource.ALL_SOURCES.id()) {
			// Every id from 16 to 999 resolves here, including 101 itself, so the exact-match
			// search below never sees those ids. Id 1000 still reaches ALL_SOURCES, and negative
			// ids are matched exactly.
			return Datasource.EXTERN_SOURCE_FOR_INTERNAL_USE_ONLY;
		}
		
		// Ids with no constant, such as 7 or -5, yield USER_DEFINED rather than null.
		return Arrays.stream(values())
		.filter(m -> id == m.id)
		.findFirst()
		.orElse(USER_DEFINED);
	}

    
    public static boolean isExternal(final Datasource ds) {
    	// Among the constants, only EXTERN_SOURCE_FOR_INTERNAL_USE_ONLY passes this test. The
    	// negative sources such as EXT_SOURCES count as not external.
    	return ds.id() > MAX_IBP_SOURCE 
    			&& ds != ALL_SOURCES;
    }

	
	/**
	 * @return {@code true} if is USER_DEFINED or GLOBAL_USER_DEFINED
	 */
	public boolean isUserDefined() {
		return this == USER_DEFINED || this == GLOBAL_USER_DEFINED;
	}
	
	
}

/*
 * Gives a single shared lookup for JDBC DataSources. At class load it binds to the container's
 * JNDI jdbc subcontext, if one exists, and builds DBCP pools from deploy properties. getDataSource
 * tries JNDI first and falls back to those pools. Connections are opened and closed through static
 * helpers that log SQL errors and return null or return quietly instead of throwing.
 */
package com.miretra.dbExtensions;

import com.miretra.core.kernel.RunParameters;
import com.miretra.utils.log.LogManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.tomcat.dbcp.dbcp.BasicDataSourceFactory;

public class DataSourceLocator {

	/**
	 * Eager creation means the JNDI binding and pool setup run once, when the class loads, before
	 * any getInstance call returns.
	 */
	private static DataSourceLocator instance = new DataSourceLocator();
	private final static String JDBCSubcontextName = "java:comp/env/jdbc";
	private Context context = null;
	private Map<String, DataSource> dataSourceMap = new HashMap<String, DataSource>();
	private static LogManager log = new LogManager(DataSourceLocator.class.getName());
	
	private DataSourceLocator() {

		initJNDIContext();
		initInternalDataSource();
		
	}
	
	public static DataSourceLocator getInstance() {

		return instance;
	}
	
	public DataSource getDataSource(String jndiName) {
		
		DataSource ds = null;
		
		// A JNDI entry shadows an internal pool with the same name; any naming failure falls
		// through to the map, and null results if neither source knows the name.
		if (null != context) {
			try  {
				ds =  (DataSource) context.lookup(jndiName);
			} catch (NamingException ne) {
				// ignore naming exceptions
			}			
		}
		if (null == ds) {
			ds = dataSourceMap.get(jndiName);
		}
		
		return ds;
	}
	
	/**
	 * An unknown name gives null here, because the static overload skips a null DataSource.
	 */
	public Connection openConnection (String dsName) {
		
		return (openConnection(getDataSource(dsName)));
		
	}

	public static Connection openConnection(DataSource ds) {

		Connection conn = null;
		
		if (null != ds) {
		
			try {
				conn = ds.getConnection();
			}catch (SQLException sException) {
				log.error("Problem opening connection: "+sException.getMessage());
				conn = null;
			}
		}

		return conn;
	}
	
	public static void closeConnection(Connection conn) {
		try {
			if ((conn != null) && (!conn.isClosed())) {
				conn.close();
			}
		} catch (Exception e) {
			log.error("Problem closing connection: "+e);
		}
		conn = null;
	}	

	
	/**
	 * Replacing the context changes where later getDataSource calls look; setting null limits
	 * lookups to the internal pools.
	 */
	public void setContext(Context ctx) {

		this.context = ctx;
	}
	
	public Context getContext() {

		return this.context;
	}
	
	private void initJNDIContext () {
		
		initJNDIContext(JDBCSubcontextName);
		
	}
	
	private void initJNDIContext (String subContextName) {
		
		// A null or blank name leaves the context as it is, which is null during construction.
		if ( (null != subContextName) && (0 < subContextName.trim().length()) ) {
			try {
				context = new InitialContext();
				context = (Context) context.lookup(subContextName.trim());
				
			} catch (NamingException ne) {
				// Without a usable subcontext, getDataSource relies only on the internal pools.
				context = null;
			}
		}
		
		return;
	}

	private void initInternalDataSource() {
		/*
		 * fetch all kernel defined data source names
		 */
		String dsNamesProperty = RunParameters.getDeployProperty("jdbc.datasource.names");
    	
		if (null == dsNamesProperty || 0 == dsNamesProperty.length()) return;
    	
    	// The property is a comma-separated list; "main, reports" yields "main" and "reports"
    	// after trimming, and an empty entry such as the middle of "a,,b" is skipped.
    	String [] dsNames = dsNamesProperty.trim().split(",");
    	for (int i = 0, n = dsNames.length; i < n; i++) {
    		
    		String currDsName = dsNames[i].trim();
    		
    		if (0 == currDsName.length()) continue;
    		
    		/*
    		 * check whether the required properties have been specified
    		 */
    		String propertyPrefix = currDsName + ".dbcp.";
    		// Each name needs a non-blank "<name>.dbcp.url", for example "main.dbcp.url";
    		// otherwise that name is skipped and no pool is built for it.
    		String requiredValue = RunParameters.getDeployProperty(propertyPrefix+"url");
    		if (null == requiredValue || 0 == requiredValue.trim().length()) continue;

    		
    		 Properties dataSourceProperties = new Properties();
    		 
    		 dataSourceProperties.put("username", RunParameters.getDeployProperty(propertyPrefix+"username"));
    		 dataSourceProperties.put("password", RunParameters.getDeployProperty(propertyPrefix+"password"));
    		 dataSourceProperties.put("url", RunParameters.getDeployProperty(propertyPrefix+"url"));
    		 dataSourceProperties.put("driverClassName", RunParameters.getDeployProperty(propertyPrefix+"driverClassName"));
    		 dataSourceProperties.put("initialSize", RunParameters.getDeployProperty(propertyPrefix+"initialSize"));
    		 dataSourceProperties.put("maxActive", RunParameters.getDeployProperty(propertyPrefix+"maxActive"));
    		 dataSourceProperties.put("maxIdle", RunParameters.getDeployProperty(propertyPrefix+"maxIdle"));
    		 dataSourceProperties.put("minIdle", RunParameters.getDeployProperty(propertyPrefix+"minIdle"));
    		 dataSourceProperties.put("maxWait", RunParameters.getDeployProperty(propertyPrefix+"maxWait"));

    		 initDBCPDataSource(currDsName, dataSourceProperties);
    		
    	}

		return;
	}
	
	private void initDBCPDataSource(String jndiDsName, Properties properties){
		
		DataSource dataSource = null;
		Connection conn = null;
		
		// The first definition of a name wins, so a repeated name in the list is ignored.
		if (dataSourceMap.containsKey(jndiDsName)) return;
		try {
		
			dataSource = BasicDataSourceFactory.createDataSource(properties);
			
			// A test connection is opened and closed, so only a pool that can reach its database
			// is registered; any failure is printed and the name stays unregistered.
			conn =  dataSource.getConnection();
			conn.close();
			conn = null;
			dataSourceMap.put(jndiDsName, dataSource);

		}
		catch( Exception e ){
		    System.out.println( e.getMessage() );
		}
	
	}
	
	
}

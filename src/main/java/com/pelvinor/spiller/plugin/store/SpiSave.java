/*
 * Wraps one SQLite JDBC connection and statement for a database path. open loads the SQLDroid
 * driver on mobile or sqlite-jdbc elsewhere, connects, and sets ready only if both connection and
 * statement succeed. query, select and close do nothing until then, and errors are printed, not
 * thrown.
 */
package com.pelvinor.spiller.plugin.store;

import com.pelvinor.spiller.SpiG;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SpiSave {
	private Connection _connection;
	private Statement _stmt;
	private final String _database;
	private boolean _ready;
	
	public SpiSave(String database) {
		_database = database;
		_ready = false;
	}
	
	public boolean isReady() {
		return _ready;
	}
	
	public void open() {
		try {
			if (SpiG.mobile)
				Class.forName("org.sqldroid.SQLDroidDriver");
			else
				Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		if (SpiG.mobile)
			try {				
				DriverManager.registerDriver((Driver)Class.forName("org.sqldroid.SQLDroidDriver", true, this.getClass().getClassLoader()).newInstance());
	         } catch (Exception ex) {
	        	 ex.printStackTrace();
	         }
		
		try {
			_connection = DriverManager.getConnection("jdbc:sqlite:" + _database);
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		try {
			_stmt = _connection.createStatement();
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		_ready = true;
	}

	public boolean query(String sql) {
		if (!_ready)
			return false;
		
		try {
			// Each semicolon-separated piece runs in turn; the first failing piece returns false,
			// and earlier pieces stay executed.
			for(String query : sql.split(";")) {
				_stmt.execute(query);
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public ResultSet select(String sql) {
		if (!_ready)
			return null;
		
		ResultSet rs = null;
		try {
			// Gives null on failure; the result comes from the shared statement, so the next query
			// or select here closes it.
			rs = _stmt.executeQuery(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return rs;
	}
	
	public void close() {
		if (!_ready)
			return;
		try {
			_stmt.close();
            _connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		_ready = false;
	}
}

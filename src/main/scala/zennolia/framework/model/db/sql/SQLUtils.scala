/*
 * Builds a Hikari DriverDataSource from stored connection details, with an empty Properties so
 * only user and password are passed.
 */
package zennolia.framework.model.db.sql

import java.util.Properties
import com.zaxxer.hikari.util.DriverDataSource

object SQLUtils {

	def dbConnectionDetailsToDriverDataSource(dbConnectionDetails: DBConnectionDetails): DriverDataSource =
		new DriverDataSource(dbConnectionDetails.dbFullUrl, dbConnectionDetails.driver, new Properties(),
			dbConnectionDetails.user, dbConnectionDetails.password)
}

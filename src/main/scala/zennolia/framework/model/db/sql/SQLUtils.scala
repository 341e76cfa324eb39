package zennolia.framework.model.db.sql

import java.util.Properties
import com.zaxxer.hikari.util.DriverDataSource

object SQLUtils {

	/**
	 * Passes empty Properties, so only URL, driver, user and password configure connections.
	 */
	def dbConnectionDetailsToDriverDataSource(dBConnectionDetails: DBConnectionDetails): DriverDataSource =
		new DriverDataSource(dBConnectionDetails.dbFullUrl, dBConnectionDetails.driver, new Properties(),
			dBConnectionDetails.user, dBConnectionDetails.password)
}

/*
 * Defines the Work message family: case classes carrying map view, connectivity, module, network,
 * login and version payloads under one shared trait.
 */
package zennolia.core.api.cpe

import zennolia.core.exceptions.ThrowableHolder
import zennolia.core.model.cpe.connectivity.ModuleType

trait Work extends ThrowableHolder
/**
 * With an empty parameter list, all instances compare equal under case-class equality.
 */
case class LoadMapView() extends Work
case class ReloadMapView() extends Work
case class ConnectivityChangeWork(hasConnectivity: Boolean) extends Work
case class SetModuleConnectivityWork(moduleType: ModuleType.ModuleType, isOnline: Boolean) extends Work
case class SetNetworkOnlineStateWork(isOnline: Boolean) extends Work
case class CPELoginStateChangedWork(isLogin: Boolean) extends Work
case class GetVersionWork(requiredVersion: Option[String]) extends Work

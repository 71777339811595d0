// Plain stand-in for Fabric Loader's Version (see README).
package net.fabricmc.loader.api;

public interface Version {
}

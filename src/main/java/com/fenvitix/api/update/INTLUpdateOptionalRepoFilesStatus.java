package com.fenvitix.api.update;

/**
 * Status of the optional repository files of an update.
 */
public class INTLUpdateOptionalRepoFilesStatus {
}

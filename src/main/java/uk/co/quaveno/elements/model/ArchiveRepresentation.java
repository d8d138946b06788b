package uk.co.quaveno.elements.model;

/**
 * Interface representing the metadata accompanying a deposit.
 */
public interface ArchiveRepresentation {

}

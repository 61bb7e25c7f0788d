package net.garrimex.core.mvp;

/**
 * The data source behind a presenter.
 */
public interface IRepository {
}

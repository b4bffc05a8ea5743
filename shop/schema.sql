CREATE TABLE IF NOT EXISTS EProduct (ProdId VARCHAR(40) PRIMARY KEY, Name VARCHAR(100), Price DOUBLE, Stock INTEGER, DeptId VARCHAR(40), Description VARCHAR(400), Weight DOUBLE);
MERGE INTO EProduct KEY(ProdId) VALUES ('P1', 'Tea pot', 25.0, 10, 'D1', 'A white tea pot', 1.2);
MERGE INTO EProduct KEY(ProdId) VALUES ('P2', 'Cup', 4.5, 100, 'D1', 'A white cup', 0.2);

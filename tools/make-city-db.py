#!/usr/bin/env python3
"""Writes src/main/assets/city.db, the customer display's region lists that CityDatabase copies out of the assets on
first use, from tools/city.sql."""
import os, sqlite3

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "src/main/assets/city.db")

if os.path.exists(OUT):
    os.remove(OUT)
db = sqlite3.connect(OUT)
db.execute("PRAGMA page_size=1024")
db.executescript(open(os.path.join(ROOT, "tools/city.sql"), encoding="utf-8").read())
db.commit()
db.execute("VACUUM")
db.close()
print("written to", OUT)
